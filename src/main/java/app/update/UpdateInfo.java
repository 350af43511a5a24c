/*
 * Holds the parsed answer of the update check, with a getter and a setter for each field; it does
 * no parsing or comparison itself. An instance that is never filled reads code 0, number 0 and
 * null for every text.
 */
package app.update;

/**
 * Answer of the update check (App012): rspcode, rspmsg, description, download_url and number,
 * the newest versionCode.
 */
public class UpdateInfo {
    private int code;
    private String message;
    private String description;
    private String downloadUrl;
    private int number;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
