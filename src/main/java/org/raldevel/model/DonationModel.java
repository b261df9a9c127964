/*
 * A plain holder for one donation. Every field is set through a setter, and none has a getter.
 */
package org.raldevel.model;

/**
 * One donation; the field names are the JSON keys sent to the server.
 */
public class DonationModel {

	/**
	 * The amount is a whole-number int, so fractional amounts cannot be held.
	 */
	private int donateAmount;
	private String fullName;
	private String address;
	private String city;
	private String country;
	/**
	 * The date is a plain string; its format is whatever the caller sets.
	 */
	private String donationDate;
	private String telephoneNo;
	/**
	 * Pincode and telephone number are strings, so leading zeros are kept.
	 */
	private String pincode;
	private String transferReference;
	private String state;
	private String emailId;

	public void setDonateAmount(int donateAmount) {
		this.donateAmount = donateAmount;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDonationDate(String donationDate) {
		this.donationDate = donationDate;
	}

	public void setTelephoneNo(String telephoneNo) {
		this.telephoneNo = telephoneNo;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public void setTransferReference(String transferReference) {
		this.transferReference = transferReference;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
}
