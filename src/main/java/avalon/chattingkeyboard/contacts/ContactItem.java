package avalon.chattingkeyboard.contacts;

/**
 * A phone contact: display name, number and the phone type from the contacts provider.
 */
public class ContactItem {
	private String name;
	private String number;
	private int phoneType;

	public ContactItem(String name, String number, int phoneType) {
		this.name = name;
		this.number = number;
		this.phoneType = phoneType;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getPhoneType() {
		return phoneType;
	}
}
