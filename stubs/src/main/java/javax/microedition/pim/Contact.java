package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 Contact type (MicroEmulator from Maven Central has no PIM): the field
 * ids ContactSearchScreen uses, with their JSR-75 values, and the NAME array slots.
 */
public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
}
