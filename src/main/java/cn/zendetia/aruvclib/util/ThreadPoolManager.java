/*
 * Shares one fixed-size thread pool, built when the class loads, through getInstance(); tasks go
 * in with execute(), tasks still in the queue can be taken back with remove(), and shutdown() ends
 * the pool.
 */
package cn.zendetia.aruvclib.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池的管理类
 * 单例模式
 */
public class ThreadPoolManager {
    private static ThreadPoolManager mInstance = new ThreadPoolManager();

    public static ThreadPoolManager getInstance(){
        return mInstance;
    }

    private ThreadPoolManager(){
        int cores = Runtime.getRuntime().availableProcessors();//获取CPU数量
        // Core and maximum are equal, so the size is fixed: 4 CPUs give 4*2+1 = 9 threads.
        int corePoolSize= cores*2+1;
        int maximumPoolSize =corePoolSize ;//线程池总容量
        long keepAliveTime=1;
        TimeUnit unit=TimeUnit.HOURS;  //时间单位
        // The queue has no bound, so extra tasks wait instead of being rejected; AbortPolicy
        // throws RejectedExecutionException once the pool is shut down.
        executor = new ThreadPoolExecutor(corePoolSize,
                             maximumPoolSize,
                             keepAliveTime,
                             unit,
                new LinkedBlockingQueue(),
                Executors.defaultThreadFactory(),//创建线程的工厂
                new ThreadPoolExecutor.AbortPolicy());//拒绝策略
    }
    private  long keepAliveTime = 1;
    private  TimeUnit unit = TimeUnit.HOURS;  //时间单位
    private  int corePoolSize = Runtime.getRuntime().availableProcessors()*2+1; //核心池容量
    private  int maximumPoolSize = corePoolSize ;//线程池总容量

    private ThreadPoolExecutor executor ;

    /**
     * 向线程池中添加任务
     */
    public void execute(Runnable runnable){
        if (runnable == null){
            return;
        }
        executor.execute(runnable);
    }

    /**
     * 删除已添加的任务
     */
    public void remove(Runnable runnable){
        if (runnable == null){
            return;
        }
        // Only tasks still in the queue are removed; a task that is already running continues.
        executor.remove(runnable);
    }

    public void shutdown(){
        // getInstance() keeps returning this pool afterwards, so later execute() calls are
        // rejected.
        executor.shutdown();
    }

}
