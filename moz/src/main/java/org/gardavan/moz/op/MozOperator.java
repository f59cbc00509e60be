/*
 * Operator contract that additionally exposes a parallelism value.
 */
package org.gardavan.moz.op;

import org.gardavan.sengee.op.Operator;

public interface MozOperator extends Operator
{
    public int getParallelism();
}
