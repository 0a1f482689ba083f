package msmt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One source of a platform with its modes.
 */
public class Source {

    private final List<Mode> modes = new ArrayList<Mode>();

    public List<Mode> getModesRaw() {
        return modes;
    }
}
