/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.BusPath (高德搜索 SDK, not served by
 * any registry): one bus route plan with its steps, distances and duration.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.AMapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its steps and totals from a local route plan, not a server reply, and lacks the SDK's
 * cost and night-bus getters; it parcels only steps, distances and duration.
 */
public class BusPath implements Parcelable {
	private List<BusStep> steps = new ArrayList<BusStep>();
	private float busDistance;
	private float walkDistance;
	private long duration;

	BusPath(AMapData.Plan plan) {
		for (AMapData.Leg leg : plan.legs) {
			steps.add(new BusStep(walk(leg.walk), new RouteBusLineItem(leg)));
		}
		// 到终点的步行总是单独一段, 不足 1 米也是
		steps.add(new BusStep(new RouteBusWalkItem((float) plan.finalWalk), null));
		busDistance = (float) plan.busDistance();
		walkDistance = (float) plan.walkDistance();
		duration = plan.duration();
	}

	/** 不足 1 米的步行不算一段 */
	private static RouteBusWalkItem walk(double distance) {
		if (distance < 1) {
			return null;
		}
		return new RouteBusWalkItem((float) distance);
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	/** 乘车距离(米) */
	public float getBusDistance() {
		return busDistance;
	}

	/** 步行距离(米) */
	public float getWalkDistance() {
		return walkDistance;
	}

	/** 全程时间(秒), 含步行 */
	public long getDuration() {
		return duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(steps);
		dest.writeFloat(busDistance);
		dest.writeFloat(walkDistance);
		dest.writeLong(duration);
	}

	private BusPath(Parcel in) {
		in.readTypedList(steps, BusStep.CREATOR);
		busDistance = in.readFloat();
		walkDistance = in.readFloat();
		duration = in.readLong();
	}

	public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
		@Override
		public BusPath createFromParcel(Parcel source) {
			return new BusPath(source);
		}

		@Override
		public BusPath[] newArray(int size) {
			return new BusPath[size];
		}
	};
}
