package com.huawei.wearengine.o;

import base.async.lib.tasks.Task;
import base.async.lib.tasks.Tasks;

import com.huawei.wearengine.WearEngineException;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Class to get information about available devices.
 *
 */
public final class DeviceManager2 {
    /**
     * Volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile DeviceManager2 instance;

    /**
     * Bound once, when the singleton is constructed.
     */
    private DeviceStore cache = DeviceStore.getInstance();

    private DeviceManager2() {

    }


    /**
     * Retrieve the singleton instance of the DeviceManager2 class.
     *
     * @return Return singleton instance of the DeviceManager2 class.
     */
    public static DeviceManager2 getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two racing
        // threads from both constructing it.
        if (instance == null) {
            synchronized (DeviceManager2.class) {
                if (instance == null) {
                    instance = new DeviceManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Obtain a list of devices.
     *
     * @return If the operation is successful, the result is a list of available devices.
     * If the operation fails, an exception is returned.
     */

    public Task<List<WearDevice>> getDevices() {
        final Callable<List<WearDevice>> callable = new Callable<List<WearDevice>>() {
            @Override
            public List<WearDevice> call() {
                // Read when the callable runs, not when getDevices is called. An empty list is
                // returned as is; only null becomes WearEngineException(12).
                List<WearDevice> devices = cache.getDeviceList();
                if (devices == null) {
                    throw new WearEngineException(12);
                }
                return devices;
            }
        };

        return Tasks.call(callable);
    }

}
