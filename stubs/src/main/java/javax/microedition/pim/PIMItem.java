package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIMItem type (MicroEmulator from Maven Central has no PIM): the members
 * ContactSearchScreen calls.
 */
public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
