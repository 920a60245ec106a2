package com.jallenix.java.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class Dates
{	
	/**
	 * Closed interval: isDateWithin counts both start and end as inside.
	 */
	public static class DateRange
	{
		private DateTime start;
		private DateTime end;
		
		public DateRange(Date start, Date end)
		{
			this.start = new DateTime(start);
			this.end = new DateTime(end);
		}
		
		public boolean isDateBefore(Date date)
		{
			return new DateTime(date).isBefore(this.start);
		}
		
		public boolean isDateAfter(Date date)
		{
			return new DateTime(date).isAfter(this.end);
		}
		
		public boolean isDateWithin(Date date) 
		{
			if (isBeforeOrEqual(new DateTime(date), this.end) && isAfterOrEqual(new DateTime(date), this.start))
			{
				return true;
			}
			
			return false;
		}
		
		public boolean hasOverlap(DateRange range)
		{
			boolean overlap = false;
			
			// True when each range starts no later than the other ends, whichever comes first.
			// Example: [1..5] and [3..8] overlap either way round.
			if (isBeforeOrEqual(this.start, range.end) && isBeforeOrEqual(range.start, this.end))
			{
				overlap = true;
			}
			
			return overlap;
		}
		
		private boolean isAfterOrEqual(DateTime left, DateTime right)
		{
			if (left.isAfter(right) || left.equals(right))
			{
				return true;
			}
			
			return false;
		}
		
		private boolean isBeforeOrEqual(DateTime left, DateTime right)
		{
			if (left.isBefore(right) || left.equals(right))
			{
				return true;
			}
			
			return false;
		}
		
		public Date getStart()
		{
			return this.start.toDate();
		}
		
		public Date getEnd()
		{
			return this.end.toDate();
		}
		
		@Override
		public String toString()
		{
			return new StringBuilder().
				append("[").
				append("date-range, start=").append(this.start).
				append(", end=").append(this.end). 
				append("]").
				toString();
		}
	}
	
	/**
	 * 
	 * @param group
	 * @param groups
	 * @return
	 */
	public static List<DateRange> exclusive(DateRange group, List<DateRange> groups)
	{
		// Walks day by day through group. When a day falls inside one of groups, the gap so far is
		// closed at the day before and the walk jumps past that group's end. Example: group
		// [1..10], groups [[4..5]] gives [1..3] and [6..10].
		List<DateRange> ranges = new ArrayList<DateRange>();
		
		DateTime current = new DateTime(group.start);
		DateTime start = current;
		
		while (!current.isAfter(group.end))
		{
			for (DateRange excluded : groups)
			{	
				if (excluded.isDateWithin(current.toDate()))
				{
					DateRange range = new DateRange(
						start.toDate(), 
						current.minusDays(1).toDate()
					);
					
					// A range that starts on the gap's first day leaves no gap behind.
					if (start.isBefore(current))
					{
						ranges.add(range);
					}
					
					// The walk goes on the day after, past the plusDays below.
					current = excluded.end;
					start = excluded.end.plusDays(1);
				}
			}
			
			current = current.plusDays(1);
		}
		
		// The trailing gap runs from the last restart to the group's end, if any day is left.
		DateRange range = new DateRange(
			start.toDate(), 
			group.end.toDate()
		);
		
		if (!start.isAfter(group.end))
		{
			ranges.add(range);
		}
		
		return Dates.normalize(ranges);
	}
	
	/**
	 * 
	 * @param groups
	 * @return
	 */
	public static List<DateRange> normalize(List<DateRange> groups)
	{
		// Mutates and returns the given list, which must be modifiable. Each overlapping range is
		// merged into the earlier one and removed. Example: [1..5],[3..8] becomes [1..8]. An empty
		// list comes back unchanged.
		DateRange outer;
		
		for (int i = 0; i < groups.size() - 1; i++)
		{
			outer = groups.get(i);
			
			// Inner ranges come from a copy, so removing from groups does not shift this loop.
			List<DateRange> innerGroups = new ArrayList<DateRange>(groups);
			innerGroups.remove(outer);
			DateRange inner;
			
			for (int y = 0; y < innerGroups.size(); y++)
			{
				inner = innerGroups.get(y);
				
				if (outer.hasOverlap(inner))
				{
					if (outer.isDateBefore(inner.getStart()))
					{
						outer.start = inner.start;
					}	
					
					if (outer.isDateAfter(inner.getEnd()))
					{
						outer.end = inner.end;
					}
					
					// DateRange does not override equals, so this removes by identity.
					groups.remove(inner);
					// The grown range may reach ranges passed over before, so the rest are tried
					// again.
					innerGroups.remove(inner);
					y = -1;
				}
			}			
		}
		
		return groups;
	}
}
