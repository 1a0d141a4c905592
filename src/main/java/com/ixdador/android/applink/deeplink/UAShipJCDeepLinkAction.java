/*
 * Urban Airship action, marked deprecated, that routes a URI string delivered with a push: perform
 * parses it and posts a DeepLinkLaunchEvent on the application bus for the thread and profile
 * paths, does nothing for other paths, and returns an empty result in every case. acceptsArguments
 * limits it to arguments whose string value is present and parses as a URI.
 */
package com.ixdador.android.applink.deeplink;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.deeplink.DeepLinkLaunchEvent;
import com.urbanairship.UAirship;
import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionResult;
import com.urbanairship.util.UriUtils;

/*
*           Deep Link Action
*           /app/thread
*           /app/profile
*           /app/nothing
*
* */

@Deprecated
public class UAShipJCDeepLinkAction extends Action {

    /**
     * Unlike DeepLinkActivity, thread links are posted here as events rather than opening
     * ThreadActivity.
     */
    @NonNull
    @Override
    public ActionResult perform(@NonNull ActionArguments actionArguments) {
        // Use the UriUtils to parse the string URI
        Uri output = UriUtils.parse(actionArguments.getValue().getString());

        Log.i("DEEPLINK", output.toString());
        Context context = UAirship.shared().getApplicationContext();
        if (output.toString().endsWith(DeepLinkConstants.DEEP_LINK_THREAD)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_THREAD));
        } else if (output.toString().endsWith(DeepLinkConstants.DEEP_LINK_PROFILE)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_PROFILE));
        }else if( output.toString().endsWith(DeepLinkConstants.DEEP_LINK_DONOTHING)){
        }
        return ActionResult.newEmptyResult();
    }

    /**
     * Both conditions must hold: a null string, or one that UriUtils cannot parse, makes the
     * action decline.
     */
    @Override
    public boolean acceptsArguments(ActionArguments arguments) {
        // We can accept any string arguments that can be parsed as a URI
        return arguments.getValue().getString() != null && UriUtils.parse(arguments.getValue().getString()) != null;
    }
}
