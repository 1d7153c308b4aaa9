package app.aftercall;

/**
 * One ad provider entry of an ad list, known by its name.
 */
public class AdItem {

    private final String name;

    public AdItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
