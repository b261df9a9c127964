package org.raldevel.model;

import java.util.List;

/**
 * Request body for the donation sync: the list of donations.
 */
public class DonationRequestModel {

	/**
	 * Null until setDonations is called. The list is kept as given, not copied.
	 */
	private List<DonationModel> donations;

	public void setDonations(List<DonationModel> donations) {
		this.donations = donations;
	}
}
