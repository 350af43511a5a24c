/*
 * Serializable holder for a payment order: a pay type, prepay id, nonce, signature and a PayReq
 * object. No field is checked or derived; each setter stores its argument as is and each getter
 * returns it, so all values come from the caller.
 */
package app.model;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.Serializable;

public class PayOrder implements Serializable{
	private int payType;
	private String prepayId;
	private String nonceStr; 
	private String sign; 
	private PayReq payReq;
	
	public int getPayType() {
		return payType;
	}
	public String getNonceStr() {
		return nonceStr;
	}
	public String getPrepayId() {
		return prepayId;
	}
	public String getSign() {
		return sign;
	}
	public PayReq getPayReq() {
		return payReq;
	}
	
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}
	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setPayReq(PayReq payReq) {
		this.payReq = payReq;
	}
}
