/*
 * Holds one dictionary lookup's entry text, set once by the constructor and read back unchanged.
 */
package resource;

/**
 * 词典查询结果
 */
public class SearchResult {
    private String content;

    public SearchResult(String content) {
        this.content = content;
    }

    /** 词条内容，UTF-8 URL 编码 */
    public String getContent() {
        return content;
    }
}
