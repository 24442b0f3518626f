// Stand-in for the IGAWorks AdPOPcorn offerwall event listener interface (served by no registry).
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
	void OnClosedOfferWallPage();
}
