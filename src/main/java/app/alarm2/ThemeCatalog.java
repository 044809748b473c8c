/*
 * Builds one list of twelve alarm themes on first use and lets callers fetch a theme by id or step
 * backward or forward through them in a cycle. Each theme's id equals its list position, and the
 * lookups rely on that to index the list directly.
 */
package app.alarm2;

import java.util.ArrayList;

public class ThemeCatalog {

    private static ThemeCatalog instance;

    public static ThemeCatalog getInstance() {
        if(instance == null) {
            instance = new ThemeCatalog();
        }
        return instance;
    }
    private ArrayList<AlarmTheme> themes = new ArrayList<>();

    private ThemeCatalog() {
        // Ids must stay equal to list positions (0, 1, 2, …), because getTheme and the stepping
        // methods use the id as an index.
        themes.add(new AlarmTheme(0, "Default", 0xff58b7ed, 0xff8af3ff, 0xff9053ff, 0xff8af3ff));
        themes.add(new AlarmTheme(1,"Theme 2", 0xff6089e7, 0xff9b51ff, 0xff2400ff, 0xffd182ff));
        themes.add(new AlarmTheme(2,"Spring green", 0xff60ff00, 0xffdeff00, 0xff24b25a, 0xffdeff00));
        themes.add(new AlarmTheme(3, "Theme 4", 0xffe63cff, 0xffff5ea2, 0xff7d20e6, 0xffff5ea2));
        themes.add(new AlarmTheme(4, "Theme 5", 0xfff6ff63, 0xffff9663, 0xffe2ff5d, 0xffff9663));
        themes.add(new AlarmTheme(5,"Red flame", 0xfffa023c, 0xffffd339, 0xfffa023c, 0xffffd339));
        themes.add(new AlarmTheme(6,"Snow white", 0xffE4E4E4, 0xFFFFFFFF, 0xffFFFFFF, 0xffFFFFFF));
        themes.add(new AlarmTheme(7,"Sun", 0xffffbb33, 0xfffff333, 0xffffbb33, 0xfffff333));
        themes.add(new AlarmTheme(8,"Theme 9", 0xffca60ff, 0xff3891ff, 0xff7d20e6, 0xff4fd8ff));
        themes.add(new AlarmTheme(9,"Theme 10", 0xff33f3ff, 0xff33ffbe, 0xff33f3ff, 0xff33ffbe));
        themes.add(new AlarmTheme(10,"Theme 11", 0xff48d87b, 0xffbaff7a, 0xff48d87b, 0xffbaff7a));
        themes.add(new AlarmTheme(11,"Theme 12", 0xfffbd08c, 0xffbaff7a, 0xfff3415b, 0xffbaff7a));
    }

    public AlarmTheme getPreviousTheme(AlarmTheme currentTheme) {
        if(themes.size() <= 0) {
            return null;
        }
        // Stepping back from id 0 wraps to the last theme; with 12 themes, 12 - 1 gives index 11.
        int id = ((currentTheme.getId() == 0) ? themes.size() : currentTheme.getId()) - 1;
        return themes.get(id);
    }

    public AlarmTheme getTheme(int id) {
        // An unknown stored id yields null, and Alarm then falls back to its built-in colors.
        if(id >= themes.size() || id < 0) {
            return null;
        }
        return themes.get(id);
    }

    public AlarmTheme getNextTheme(AlarmTheme currentTheme) {
        if(themes.size() <= 0) {
            return null;
        }
        // The modulo wraps forward: id 11 gives (11+1) % 12 = 0, the first theme.
        return themes.get((currentTheme.getId()+1) % themes.size());
    }
}
