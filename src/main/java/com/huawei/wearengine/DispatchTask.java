/*
 * Runnable that invokes one method on the given owner, chosen by the integer action code.
 */
package com.huawei.wearengine;

class DispatchTask implements Runnable {

    final WearSession owner;

    final int action;

    DispatchTask(WearSession owner, int action) {
        this.owner = owner;
        this.action = action;
    }
    @Override
    public void run() {
        // Action 1 calls onStart and 2 calls onStop; any other code makes run do nothing.
        switch (this.action) {
            case 1:
                this.owner.onStart();
                return;
            case 2:
                this.owner.onStop();
                return;
            default:
                return;
        }
    }
}
