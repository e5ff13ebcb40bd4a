// Stand-in for the business-card OCR upload SDK (cn.ocrsdk.uploadSdk): one recognised card;
// fields "100" means recognition is complete.
package cn.ocrsdk.uploadSdk;

public class OcrCard {
	public String carduuid, address, audit, cname, createtime, duty, email, fax, fields, flag, logo,
			mobile1, mobile2, name, tel1, tel2, updatetime, website;
}
