/*
 * Polls the owner's step provider, reposting itself on the owner view each time getStep returns 0.
 */
package com.dravanix.ui.myControl;

class StepPollRunnable implements Runnable {
    final TztMiaoHong owner;
    
    StepPollRunnable(TztMiaoHong tztmiaohong){
        super();
        owner = tztmiaohong;
    }
    
    @Override
    public void run()
    {
        int step = owner.stepProvider.getStep();
        if(step == 0)
        {
            owner.post(this);
        }
    }
}
