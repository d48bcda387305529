// Stand-in for the channel SDK's game params (not part of this project): the game id.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }
}
