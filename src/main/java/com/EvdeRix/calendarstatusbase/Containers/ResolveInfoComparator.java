/*
 * Orders resolved activities alphabetically by their displayed label, ignoring case, using the
 * PackageManager given at construction to load each label.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public class ResolveInfoComparator implements Comparator<ResolveInfo> {

	protected PackageManager mPackageManager = null;
	public ResolveInfoComparator(PackageManager pm) {
		super();
		this.mPackageManager = pm;
	}
	@Override
	public int compare(ResolveInfo lhs, ResolveInfo rhs) {
		String lhsName = "";
		String rhsName = "";
		// If the PackageManager or either item is null, the result stays 1, placing lhs after rhs.
		int result = 1;
		if (mPackageManager != null && rhs != null && lhs != null )
		{
			lhsName = lhs.activityInfo.loadLabel(mPackageManager).toString();
			rhsName = rhs.activityInfo.loadLabel(mPackageManager).toString();
			result = lhsName.compareToIgnoreCase(rhsName);
		}
		return result;
	}

}
