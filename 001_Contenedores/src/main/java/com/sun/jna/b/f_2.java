/*
 * Builds two JNA library option maps, each with a type mapper and a function mapper; the system
 * property w32.ascii set to true selects d instead of c.
 */
package com.sun.jna.b;

import java.util.HashMap;
import java.util.Map;

public interface f_2 extends d_2
{
    Map c = new HashMap() {{
        put("type-mapper", g_2.a);
        put("function-mapper", e_2.a);
    }};

    Map d = new HashMap() {{
        put("type-mapper", g_2.b);
        put("function-mapper", e_2.b);
    }};

    Map e = Boolean.getBoolean("w32.ascii") ? d : c;
}
