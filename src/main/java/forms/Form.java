package forms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named form: the name says where it goes, params and fields hold what it carries.
 */
public class Form {
    protected final String name;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> fields = new LinkedHashMap<>();

    public Form(String name) {
        this.name = name;
    }
}
