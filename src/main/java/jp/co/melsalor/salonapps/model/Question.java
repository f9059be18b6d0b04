package jp.co.melsalor.salonapps.model;

/**
 * One row of the member registration form: field name, title, whether it is required and its
 * input type.
 */
public class Question {

    /**
     * A plain holder with no checks. needed stays false and type stays 0 until they are set.
     */
    private String fieldName;
    private String title;
    private boolean needed;
    private int type;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNeeded() {
        return needed;
    }

    public void setNeeded(boolean needed) {
        this.needed = needed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
