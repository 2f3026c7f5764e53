/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.WalkRouteResult (高德搜索 SDK, not served by
 * any registry): only the type of a route listener callback; the app plans bus routes only.
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
