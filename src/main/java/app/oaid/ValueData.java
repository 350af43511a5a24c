/*
 * Stores a value and a code, stamped at construction with an expiry one day ahead.
 */
package app.oaid;

public class ValueData {
    public int code;
    public long expiredAt;
    public String value;

    public ValueData(String value, int code) {
        this.value = value;
        this.code = code;
        // 86,400,000 ms is 24 × 60 × 60 × 1000, so an object built at time t expires at t plus 24
        // hours.
        this.expiredAt = System.currentTimeMillis() + 86400000;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ValueData{value='");
        sb.append(this.value);
        sb.append('\'');
        sb.append(", code=");
        sb.append(this.code);
        sb.append(", expired=");
        sb.append(this.expiredAt);
        sb.append('}');
        return sb.toString();
    }
}
