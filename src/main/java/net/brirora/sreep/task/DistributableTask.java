package net.brirora.sreep.task;

import java.math.BigInteger;

/**
 * 分割して実行できるタスクの基底クラス．
 */
public abstract class DistributableTask extends MainTask {

    /**
     * 分割して実行できるタスク．
     * 既定では分割しないものとし，サブタスク数は1となる．
     * @return サブタスク数
     */
    public BigInteger getSubtaskCount() {
        return BigInteger.ONE;
    }

    /**
     * 指定したインデックスのサブタスクを取得する．
     * 既定ではインデックス0のときのみ自身を返す．
     * @param subtaskIndex タスクインデックス
     * @return サブタスクRunner
     */
    public MainTask createDividedTaskAt(BigInteger subtaskIndex) {
        return subtaskIndex.equals(BigInteger.ZERO) ? this : null;
    }

}
