package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;

/** One do-not-disturb window, an entry of K6NoDisturbSummary. */
public class K6_NoDisturb implements Serializable {
}
