/*
 * A plain mutable record of a contact's id, name, number and photo bytes, with no checks; any
 * field may be null.
 */
package float_.bar.abaamran.data;

public final class Contact {

    private int id;

    private String name;

    private String number;

    private byte [] photo;

    public final int getId() {
        return id;
    }

    public final void setId(int i) {
        id = i;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setNumber(String value) {
        this.number = value;
    }

    public final byte [] getPhoto() {
        return this.photo;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getPhoto.
     */
    public final void setPhoto(byte [] value) {
        this.photo = value;
    }

}
