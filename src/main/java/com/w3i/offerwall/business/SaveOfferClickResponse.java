package com.w3i.offerwall.business;

/**
 * Answer to Device/Offer/Click/Put: the page to open, or a video to play first.
 */
public class SaveOfferClickResponse extends BaseResponse
{
	private String redirectURL;
	private String videoUrl;

	public String getRedirectURL()
	{
		return redirectURL;
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}
}
