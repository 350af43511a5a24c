/*
 * Pairs a three-state flag, where null means never set, with a string value.
 */
package app.oaid;

import android.text.TextUtils;

public class OptionalFlag {
    public Boolean flag;
    public String value;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean hasFlag() {
        return this.flag != null;
    }

    /**
     * Null or empty input never matches, even when the stored value is also empty.
     */
    public boolean matchesValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return TextUtils.equals(this.value, value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * An unset flag reads as false.
     */
    public boolean getFlag() {
        Boolean bool = this.flag;
        return bool != null && bool.booleanValue();
    }
}
