package com.bridenia.sdk.ad.internal;

import java.io.Serializable;
import java.util.Date;

public class TrackingRequest implements Serializable
{
	private static final long serialVersionUID = -5691023006054852117L;

	public String template;

	public Date date;

	public String url = "";

	public TrackingRequest(String template, Date d)
	{
		this.template = template;
		this.date = d;

		if (com.bridenia.sdk.ad.util.StringUtils.isEmpty(template) || d == null) {
			return;
		}

		if (template.contains("%%TIMESTAMP%%")) {
			url = template.replace("%%TIMESTAMP%%", d.toString());
		} else {
			url = template;
		}
	}
}
