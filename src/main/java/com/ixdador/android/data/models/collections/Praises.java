/*
 * Gson model for a praises array of PraiseMinimum entries plus a Meta block; it only holds data,
 * and praises stays null when the key is missing.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.PraiseMinimum;

import java.util.List;

public class Praises extends NetObject
{
	@SerializedName("praises")
	private List<PraiseMinimum> praises;
	@Expose
	private Meta meta;

	public List<PraiseMinimum> getPraises()
	{
		return praises;
	}
	public void setPraises(List<PraiseMinimum> praises)
	{
		this.praises = praises;
	}
	public Meta getMeta()
	{
		return meta;
	}
	public void setMeta(Meta meta)
	{
		this.meta = meta;
	}
}
