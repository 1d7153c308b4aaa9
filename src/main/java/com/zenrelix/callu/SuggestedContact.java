package com.zenrelix.callu;

/**
 * A contact picked before in SelectContactActivity. The list of them is stored as JSON (Gson reads
 * and writes these fields by name), most recent first.
 */
public class SuggestedContact {
    private String name;
    private String number;
    private String contactId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
