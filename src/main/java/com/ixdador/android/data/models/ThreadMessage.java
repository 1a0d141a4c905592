/*
 * Holds one message of a thread as read from JSON through Gson annotations: sender and recipient
 * names, subject, body, a read flag, an optional offer amount and offer type, and an optional
 * attachment URL under the "resume_url" key. The nested PostMessage is the outgoing shape. It
 * names the recipient by id, and it keeps the offer as text while exposing it as an int through
 * its accessors.
 */
package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.activities.ThreadActivity;

public class ThreadMessage extends NetObject
{
	@Expose
	private String type;
	@Expose
	private String sender_name;
	@Expose
	private String recipient_name;
	@Expose
	private String subject;
	@Expose
	private String body;
	@Expose
	private boolean read;
	@SerializedName("offer")
	private Integer offer;

	@SerializedName("offer_type")
	private SalaryThreshold.Type offerType;
	
	@SerializedName("resume_url")
	private String attachmentUrl;

	@Expose
	private ThreadMessageLink links;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getSender_name()
	{
		return sender_name;
	}

	public void setSender_name(String sender_name)
	{
		this.sender_name = sender_name;
	}

	public String getRecipient_name()
	{
		return recipient_name;
	}

	public void setRecipient_name(String recipient_name)
	{
		this.recipient_name = recipient_name;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public Integer getOffer()
	{
		return offer;
	}

	public void setOffer(Integer offer)
	{
		this.offer = offer;
	}

	public SalaryThreshold.Type getOfferType()
	{
		return offerType;
	}

	public void setOfferType(SalaryThreshold.Type offerType)
	{
		this.offerType = offerType;
	}

	public String getAttachmentUrl()
	{
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl)
	{
		this.attachmentUrl = attachmentUrl;
	}

	public ThreadMessageLink getLinks()
	{
		return links;
	}

	public void setLinks(ThreadMessageLink links)
	{
		this.links = links;
	}
	
	public boolean hasAttachment()
	{
		// Only a non-null, non-empty URL counts as an attachment, so an empty string from the
		// server yields false.
		return (attachmentUrl != null) && (! attachmentUrl.isEmpty());
	}

	public static void requestMessageSync(ThreadActivity threadActivity)
	{

	}

	/**
	 * Outgoing message body; each field is marked for Gson and its name matches the JSON key.
	 */
	public static class PostMessage
	{
		@Expose
		private String recipient_id;
		@Expose
		private String subject;
		@Expose
		private String body;
		@Expose
		private String resume_url;
		@Expose
		private String offer;
		@Expose
		private String offer_type;

		public String getRecipient_id()
		{
			return recipient_id;
		}

		public void setRecipient_id(String recipient_id)
		{
			this.recipient_id = recipient_id;
		}

		public String getSubject()
		{
			return subject;
		}

		public void setSubject(String subject)
		{
			this.subject = subject;
		}

		public String getBody()
		{
			return body;
		}

		public void setBody(String body)
		{
			this.body = body;
		}

		public String getResume_url()
		{
			return resume_url;
		}

		public void setResume_url(String resume_url)
		{
			this.resume_url = resume_url;
		}

		public int getOffer()
		{
			// Parses the stored text, so this throws NumberFormatException if no offer was set or
			// the text is not a whole number.
			return Integer.parseInt(offer);
		}

		public void setOffer(int offer)
		{
			// Stores the decimal text of the int, for example 50000 becomes "50000", which
			// getOffer parses back.
			this.offer = offer + "";
		}

		public String getOffer_type()
		{
			return offer_type;
		}

		public void setOffer_type(String offer_type)
		{
			this.offer_type = offer_type;
		}
	}
}
