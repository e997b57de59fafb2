/*
 * Keeps one shared, ordered list of Violation objects. getInstance creates the single manager on
 * first use and registers it with ManagementService, which holds it; callers then add, read, count
 * or clear entries through it.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.Violation;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is for storing data about violation
 */
public class ViolationManager {
	private List<Violation> violations = null;
	
	private ViolationManager()
	{	
		violations = new ArrayList<Violation>();
	}
	
	/**
	 * Looks up the manager stored in ManagementService and creates and stores one only when none
	 * is there. The method is synchronized on the class, so two callers of it can't both see null
	 * and each create a manager.
	 */
	public static synchronized ViolationManager getInstance()
	{
		ViolationManager violationManager = ManagementService.getInstance().getViolationManager();
		if(violationManager == null)
		{
			violationManager = new ViolationManager();
			ManagementService.getInstance().setViolationManager(violationManager);
		}
		return violationManager;
	}
	
	public void add(Violation violation)
	{
		violations.add(violation);
	}
	
	/**
	 * adds every violation of the given list
	 * @param vls list of Violation, may be null
	 */
	public void addViolations(List<Violation> vls)
	{
		if(vls != null)
			for(Violation v : vls)
				add(v);
	}
	
	public void clear()
	{
		violations.clear();
	}
	
	public Violation get(int index)
	{
		return violations.get(index);
	}
	
	public List<Violation> getViolations() {
		return violations;
	}
	
	public boolean isEmpty()
	{
		return violations.isEmpty();
	}
	
	public void setViolations(List<Violation> violations) {
		this.violations = violations;
	}

	public int size()
	{
		return violations.size();
	}
}
