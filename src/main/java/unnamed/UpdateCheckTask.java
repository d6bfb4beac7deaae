package unnamed;

/**
 * Checks for an update for a main menu: it marks the menu as updating, pauses half a second on
 * each side of UpdateChecker.check, then reports by status code. Status 0 starts the update when
 * one is pending and otherwise shows the connection tip; 1 asks whether to download and 2 reports
 * no new version, both storing an incremented save count; 3, 4 and any other code show the
 * connection tip.
 */
final class UpdateCheckTask implements Runnable {
    
    UpdateCheckTask(MainMenuScreen parent, boolean doUpdate) {
        this.parent = parent;
        this.doUpdate = doUpdate;
    }

    public void run() {
        MainMenuScreen.setUpdating(parent, true);
        try {
            Thread.sleep(500L);
        } catch(Throwable e) {
            e.printStackTrace();
        }
        int status = UpdateChecker.check(doUpdate);
        // The updating flag is cleared once check returns, before any result is shown.
        MainMenuScreen.setUpdating(parent, false);
        try {
            Thread.sleep(500L);
        } catch(Throwable e) {
            e.printStackTrace();
        }
        switch(status) {
        case 0:
            if(MainMenuScreen.isPending()) {
                // The pending mark is cleared before startUpdate runs, so the pending update is
                // started only once.
                MainMenuScreen.clearPending(false);
                parent.startUpdate(doUpdate);
            } else {
                LoadingTipScreen.getInstance().showTip("暂未连接到升级服务器，需要查看新版本，请登录www.publisher.example", null);
            }
            break;

        case 1:
            ConfirmDialog.getInstance(parent).setMessage("存在新版本，是否下载？");
            SaveManager.store(++Battle.saveCount);
            break;

        case 2:
            LoadingTipScreen.getInstance().showTip("暂时没有新版本", null); 
            SaveManager.store(++Battle.saveCount);
            break;

        case 3:
            LoadingTipScreen.getInstance().showTip("暂未连接到升级服务器，需要查看新版本，请登录www.publisher.example", null);
            break;

        case 4:
            LoadingTipScreen.getInstance().showTip("暂未连接到升级服务器，需要查看新版本，请登录www.publisher.example", null);
            break;

        default:
            LoadingTipScreen.getInstance().showTip("暂未连接到升级服务器，需要查看新版本，请登录www.publisher.example", null);
            break;
        }
    }

    private final MainMenuScreen parent;
    private final boolean doUpdate;
}
