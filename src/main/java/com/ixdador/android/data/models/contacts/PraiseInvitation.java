/*
 * Carries the four values of an email invitation, serialized by Gson under the send_email_* keys,
 * and checks that all four are filled in before sending.
 */
package com.ixdador.android.data.models.contacts;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;

public class PraiseInvitation extends NetObject {
	@SerializedName("send_email_addresses")
	private String csvEmail;
	@SerializedName("send_email_names")
	private String csvNames;
	@SerializedName("send_email_message")
	private String message;
	@SerializedName("send_email_subject")
	private String messageSubject;
	
	public String getCsvEmail() {
		return csvEmail;
	}

	public void setCsvEmail(String csvEmail) {
		this.csvEmail = csvEmail;
	}

	public String getCsvNames() {
		return csvNames;
	}

	public void setCsvNames(String csvNames) {
		this.csvNames = csvNames;
	}

	public String getMessageSubject() {
		return messageSubject;
	}

	public void setMessageSubject(String messageSubject) {
		this.messageSubject = messageSubject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSingleValid() {
		// Returns true only when all four strings are non-null and non-empty; a single empty
		// subject, for example, makes the whole invitation invalid.
		if(csvEmail != null && !csvEmail.isEmpty() && csvNames != null && !csvNames.isEmpty() && message != null && !message.isEmpty() && messageSubject != null && !messageSubject.isEmpty()){
			return true;
		}else{
			return false;
		}
	}

}
