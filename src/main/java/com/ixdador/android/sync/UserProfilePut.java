package com.ixdador.android.sync;

import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;

/**
 * Body of the PUT of the user's own profile: only these keys (and the id) are sent.
 */
@OptIn({"first_name", "last_name", "traits", "city", "state", "job_search_status", "offer_salary_type", "offer_threshold"})
class UserProfilePut extends Profile implements ExposeOptInOnly {
}
