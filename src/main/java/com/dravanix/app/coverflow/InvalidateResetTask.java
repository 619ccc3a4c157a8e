package com.dravanix.app.coverflow;

/**
 * Clears the invalidate flag of the {@link CoverFlow}.
 */
class InvalidateResetTask implements Runnable {
		final CoverFlowActivity activity;

		InvalidateResetTask(CoverFlowActivity activity)
		{
	        this.activity = activity;
		}
        /**
         * This task only clears the CoverFlow's invalidate flag, on whatever thread it is posted
         * to.
         */
        @Override
        public void run() {
            activity.coverFlow.setInvalidate(false);
        }
    }
