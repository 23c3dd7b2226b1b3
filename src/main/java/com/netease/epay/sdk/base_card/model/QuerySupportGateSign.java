package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.IdentityData;

/**
 * Answer of the gate-sign bank query: as the identity data (banks, identity, recommended banks).
 */
public class QuerySupportGateSign extends IdentityData {
}
