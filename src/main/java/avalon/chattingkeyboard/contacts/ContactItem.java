package avalon.chattingkeyboard.contacts;

/**
 * A phone contact: display name, number and the phone type from the contacts provider.
 */
public class ContactItem {
	private String name;
	private String number;
	private int photo;

	public ContactItem(String name, String number, int photo) {
		this.name = name;
		this.number = number;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getPhoto() {
		return photo;
	}
}
