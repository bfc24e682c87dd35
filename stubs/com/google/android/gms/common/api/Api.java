// Stand-in for Google Play services' Api (play-services-base), the type of the API constants
// (Wearable.API, LocationServices.API, Fitness.HISTORY_API) handed to GoogleApiClient.Builder.addApi.
// It carries nothing: every stand-in API works on any connected client.
package com.google.android.gms.common.api;

public final class Api {
}
