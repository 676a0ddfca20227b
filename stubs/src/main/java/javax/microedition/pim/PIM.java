/*
 * In JSR-75, openPIMList opens the device's list of the given type in the given mode; this stub
 * ignores both arguments and reads the pim.contacts file again on every call, so each call returns
 * a new list.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the JSR-75 PIM entry point (MicroEmulator from Maven Central has no PIM), with the
 * members ContactSearchScreen calls. The phone's contact list is read, read-only, from the file
 * named by the system property pim.contacts: one contact a line, "name,phone[,phone...]" (UTF-8;
 * blank lines and lines starting with # are skipped). The name's first word is NAME's given part
 * and the rest its family part.
 */
public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new FilePIM();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    private static final class FilePIM extends PIM {
        public PIMList openPIMList(int pimListType, int mode) throws PIMException {
            String file = System.getProperty("pim.contacts");
            if (file == null) {
                throw new PIMException("system property pim.contacts is not set");
            }
            Vector contacts = new Vector();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        line = line.trim();
                        if (line.length() > 0 && !line.startsWith("#")) {
                            contacts.addElement(new FileContact(line.split(",")));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PIMException("cannot read contacts: " + e.getMessage());
            }
            return new FileContactList(contacts);
        }
    }

    private static final class FileContactList implements PIMList {
        private final Vector contacts;

        FileContactList(Vector contacts) {
            this.contacts = contacts;
        }

        public Enumeration items() {
            return contacts.elements();
        }

        public boolean isSupportedField(int field) {
            return field == Contact.NAME || field == Contact.TEL;
        }
    }

    private static final class FileContact implements Contact {
        private final String name;
        private final Vector phones = new Vector();

        FileContact(String[] fields) {
            name = fields[0].trim();
            for (int i = 1; i < fields.length; i++) {
                if (fields[i].trim().length() > 0) {
                    phones.addElement(fields[i].trim());
                }
            }
        }

        public int countValues(int field) {
            switch (field) {
                case TEL:
                    return phones.size();
                case NAME:
                    return name.length() > 0 ? 1 : 0;
                default:
                    return 0;
            }
        }

        public String getString(int field, int index) {
            if (index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("no value " + index + " for field " + field);
            }
            if (field == TEL) {
                return (String) phones.elementAt(index);
            }
            throw new IllegalArgumentException("field " + field + " is not a string field");
        }

        public String[] getStringArray(int field, int index) {
            if (field != NAME) {
                throw new IllegalArgumentException("field " + field + " is not a string array field");
            }
            if (index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("no value " + index + " for field " + field);
            }
            String[] parts = new String[5];
            int space = name.indexOf(' ');
            parts[NAME_GIVEN] = space < 0 ? name : name.substring(0, space);
            parts[NAME_FAMILY] = space < 0 ? null : name.substring(space + 1).trim();
            return parts;
        }
    }
}
