package app.alarm2;

/**
 * A fixed set of ARGB colors for one alarm, identified by id.
 */
public class AlarmTheme {

    private int id;
    private int primaryColor;
    private int secondaryColor;
    private int textColor;
    private int highlightColor;
    private String name;

    /**
     * Creates new alarm theme
     * @param id Theme unique id
     * @param name Theme name
     * @param primaryColor Primary gradient color
     * @param secondaryColor Secondary gradient color
     * @param textColor Text color
     * @param highlightColor Highlight color
     */
    public AlarmTheme(int id, String name, int primaryColor, int secondaryColor, int textColor, int highlightColor) {
        this.id = id;
        this.name = name;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
    }

    public int getId() {
        return id;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * Returns text color
     * @return Text color
     */
    public int getTextColor() {
        return textColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public String getName() {
        return name;
    }
}
