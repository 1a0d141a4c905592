/*
 * Asks the secure service for one page of photos and holds the parsed photos and paging meta.
 * httpGet passes contentType, contentId and page unchanged to getLocationPhotos with the callback,
 * so the result arrives through the callback rather than as a return value.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.List;

/**
 * One page of the photos of a piece of content. contentType, contentId and page are transient
 * request parameters for httpGet; set them before calling it.
 */
public class LocationPhotoList extends NetObject implements NetAccess<LocationPhotoList, Void>
{
	/**
	 * Null when the response leaves it out.
	 */
	@Expose
	private List<LocationPhoto> photos;
	@Expose
	private Meta meta;

	private transient String contentType;
	private transient String contentId;
	/**
	 * Stays 0 when never set, and 0 is then sent to the service as is.
	 */
	private transient int page;

	public List<LocationPhoto> getPhotos()
	{
		return photos;
	}

	public Meta getMeta()
	{
		return meta;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	@Override
	public void httpGet(Callback<LocationPhotoList> callback)
	{
		IxdadorServiceManager.secureServiceInstance.getLocationPhotos(contentType, contentId, page, callback);
	}

	/**
	 * POST, PUT and DELETE each throw NotYetImplementedException at once, so only GET can reach
	 * the service.
	 */
	@Override
	public void httpPost(Callback<Void> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
	}

	@Override
	public void httpPut(Callback<Void> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
	}

	@Override
	public void httpDelete(Callback<Object> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
	}
}
