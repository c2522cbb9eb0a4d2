/*
 * Runs a block's data-loading job on its own thread and reports progress to listeners. The
 * constructor snapshots the block's template class, temp file, criteria, order items, value
 * contexts and pagination flag, so the job reads these fixed copies. run fires the started event,
 * calls the subclass's doHeavyJob, then fires cancelled or finished, calls cleanup, drops all
 * listeners and nulls the snapshot arrays. Subclasses push loaded rows through fireBufferLoaded,
 * and cancellation only sets a volatile flag that the job must poll.
 */
package com.bririren.framework;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BufferingThread extends Thread {

	//
	// constants
	public static final int BUFFER_SIZE = 50;
	
	//
	// job to be done
	public abstract void doHeavyJob();
	public abstract void cleanup();
	
	/**
	 * Being final, run keeps the order started, job, finished or cancelled, cleanup; the finally
	 * block still sends the end event and cleans up when doHeavyJob throws.
	 */
	public final void run() {
		
		//
		// announce that buffering has started
		fireBufferStarted();
		
		try {
			//
			// do the heavy job
			doHeavyJob();
		}
		finally {
			//
			// announce buffering has finished or was cancelled
			if (scheduledExit) {
				fireBufferCancelled();
			}
			else {
				fireBufferFinished();
			}
			cleanup();
			// Listeners must be added before start, since they are cleared after the single run.
			listeners.clear();
			if(criteriaItems != null){
				Arrays.fill(criteriaItems, null);
			}
			if(valueContexts != null){
				Arrays.fill(valueContexts, null);
			}
		}
	}
	
	//
	// exit a thread sometime whenever possible
	public final void scheduleExit() {
		// Does not interrupt the thread; it only takes effect if doHeavyJob checks
		// isScheduledExit.
		scheduledExit = true;
	}
	
	//
	// listener stuff
	
	private final List<BufferingThreadListener> listeners = new CopyOnWriteArrayList<BufferingThreadListener>();
	
	public final void addBufferingThreadListener(BufferingThreadListener listener) {
		listeners.add(listener);
	}
	
	public final void removeBufferingThreadListener(BufferingThreadListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called on whichever thread invokes this, normally the buffering thread, not
	 * the Swing event thread.
	 */
	public final void fireBufferLoaded(Object[] loadedObjects) {
		for (BufferingThreadListener listener: listeners) {
			listener.bufferLoaded(this, tempFile, loadedObjects);
		}
	}
	
	//
	// random stuff
	
	private final Class templateClass;
	private final File tempFile;
	private final CriteriaItem[] criteriaItems;
	private final OrderItem[] orderItems;
	private final ValueContext[] valueContexts;
	private final boolean paginatable;
	
	public BufferingThread(Block coupledBlock) {
		templateClass = coupledBlock.getTemplateClass();
		tempFile = coupledBlock.getLastTempFile();
		this.criteriaItems = 
				coupledBlock.getCriteria().getCriteriaItems().toArray(new CriteriaItem[]{});
		this.orderItems =
			coupledBlock.getCriteria().getOrderItems().toArray(new OrderItem[] {});
		valueContexts = coupledBlock.getValueContexts();
		paginatable = coupledBlock.isPaginatable();
	}
	
	public Object findValue(String valueId){
		if(valueContexts == null){
			return null;
		}
		// Contexts are searched in array order and the first non-null value wins.
		for(ValueContext valueContext: valueContexts){
			Object value = valueContext.getValue(valueId);
			if(value != null){
				return value;
			}
		}
		return null;
	}
	
	//
	// own additional funcs
	
	private void fireBufferStarted() {
		for (BufferingThreadListener listener: listeners) {
			listener.bufferStarted(this, tempFile);
		}
	}
	
	private void fireBufferFinished() {
		for (BufferingThreadListener listener: listeners) {
			listener.bufferFinished(this, tempFile);
		}
	}
	
	private void fireBufferCancelled() {
		for (BufferingThreadListener listener: listeners) {
			listener.bufferCancelled(this, tempFile);
		}
	}
	
	//
	// exit variables
	
	private volatile boolean scheduledExit = false;
	
	public final boolean isScheduledExit() {
		return scheduledExit;
	}

	public final Class getTemplateClass() {
		return templateClass;
	}

	public final File getTempFile() {
		return tempFile;
	}

	public final CriteriaItem[] getCriteriaItems() {
		return criteriaItems;
	}
	
	public OrderItem[] getOrderItems() {
		return orderItems;
	}

	public final ValueContext[] getValueContexts() {
		return valueContexts;
	}

	/**
	 * Whether the block allows its rows to be loaded a page at a time.
	 */
	public final boolean isPaginatable() {
		return paginatable;
	}
}
