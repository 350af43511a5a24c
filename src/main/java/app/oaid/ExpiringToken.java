/*
 * Holds a tagged token string and a result code with an absolute expiry in epoch milliseconds. It
 * stays invalid until setExpireTime gives a future time, and expire() makes it invalid again.
 */
package app.oaid;

public class ExpiringToken {
    public int code;
    public long expireTime;
    public String tag;
    public String token;

    public ExpiringToken(String tag) {
        this.tag = tag;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isValid() {
        return this.expireTime > System.currentTimeMillis();
    }

    public void expire() {
        this.expireTime = 0;
    }
}
