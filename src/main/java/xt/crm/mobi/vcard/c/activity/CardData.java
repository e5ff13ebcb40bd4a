package xt.crm.mobi.vcard.c.activity;

/**
 * A business card as the app tracks it (a businesscard row); its field names are the keys of the
 * vcardinfo JSON the server receives.
 */
public class CardData {
	public String carduuid, address, audit, cname, createtime, cuid, duty, email, fax, fields, flag,
			logo, mobile1, mobile2, name, tel1, tel2, updatetime, website;
	/**
	 * The businesscard row's status, which BusinessCardActivity maps through its STATUS table.
	 */
	public int status;
	public long localctime;
	public int retryTimes;
}
