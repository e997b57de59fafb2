package com.w3i.offerwall;

/**
 * The application's values handed to W3iPublisher: its W3i application id, name, package name and
 * the publisher's id for the user.
 */
public class ApplicationInputs
{
	private int appId;
	private String applicationName;
	private String publisherUserId;
	private String packageName;

	public int getAppId()
	{
		return appId;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getPublisherUserId()
	{
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId)
	{
		this.publisherUserId = publisherUserId;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
}
