package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for the JSR-75 PIMList type (MicroEmulator from Maven Central has no PIM): the members
 * ContactSearchScreen calls.
 */
public interface PIMList {
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);
}
