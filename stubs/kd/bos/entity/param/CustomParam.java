/* Stand-in for the platform's CustomParam: the keys of the system parameters to load. */
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {

    private final Set<String> searchKeySet = new HashSet<>();

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }
}
