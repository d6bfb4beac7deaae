/*
 * Packet type 47 carries a source seat, a target seat and a card value, serialized as three bytes.
 * apply updates whatever sits on top of the global action stack: a Scene under states 15, 17 and
 * 18, or an IndexedBranch under state 66. On success it passes the card to the source actor's
 * hasCard, redirects the scene or branch to the target, broadcasts a combined message and notifies
 * the listener. Whether or not it succeeds, the scene is refreshed or the branch is dispatched.
 */
package unnamed;

public final class ExchangePacket extends Packet
{
    public int card;
    public byte source;
    public byte target;

    public ExchangePacket(byte code)
    {
        super(47);
        this.source = code;
        super.timeout = 1800;
    }

    public final byte[] toBytes()
    {
        if (super.buffer == null)
        {
            super.buffer = new byte[3];
        }
        super.buffer[0] = this.source;
        super.buffer[1] = this.target;
        // Only the low byte of card is sent.
        super.buffer[2] = (byte) this.card;
        return super.buffer;
    }

    /**
     * When success is false, nothing is changed; the scene is still refreshed or the branch still
     * dispatched.
     */
    public final void apply(boolean success)
    {
        Scene scene;
        ExchangePacket exchangePacket;
        IndexedBranch groupCommand2;
        switch (Game.gameContext.actionStack.getCurrentState())
        {
            default:
                break;
            case 15:
            case 17:
            case 18:
                scene = (Scene) Game.gameContext.actionStack.getCurrentData();
                if (success)
                {
                    exchangePacket = this;
                    Player actorSource = ActorUtil.getActor(this.source);
                    Player actorTarget = ActorUtil.getActor(exchangePacket.target);
                    actorSource.hasCard(exchangePacket.card);
                    actorSource.busy = false;
                    // The actor previously in scene.slot is set to state 18. The new target takes
                    // the slot in state 17, with its wait and pending counters cleared and its
                    // guard dropped.
                    Player previousTarget = ActorUtil.getActor(scene.slot);
                    previousTarget.actionQueue.setCurrentState(18);
                    scene.slot = exchangePacket.target;
                    actorTarget.actionQueue.setCurrentState(17);
                    actorTarget.stack.waitCount = 0;
                    actorTarget.stack.pendingCount = 0;
                    actorTarget.stack.guarded = false;
                    Game.battle.listener.onSceneChanged(scene);
                    // The shared HitTest queue is cleared and refilled with the source name, a
                    // fixed int array and the target name, then flattened into one broadcast.
                    HitTest.queue.removeAllElements();
                    HitTest.queue.addElement(actorSource.cursor.name);
                    HitTest.queue.addElement(new int[]{
                        69804, 85212, 55692, 53784, 26244, 68436, 42390, 91530, 83574, 40482
                    });
                    HitTest.queue.addElement(actorTarget.cursor.name);
                    Game.battle.broadcast(HitTest.flatten(HitTest.queue), true);
                    Game.battle.listener.onExchange(exchangePacket);
                }
                scene.refresh(ActorUtil.getActor(scene.kind), ActorUtil.getActor(scene.slot));
                break;
            case 66:
                groupCommand2 = (IndexedBranch) Game.gameContext.actionStack.getCurrentData();
                if (success)
                {
                    exchangePacket = this;
                    Player actorSource = ActorUtil.getActor(this.source);
                    Player actorTarget = ActorUtil.getActor(exchangePacket.target);
                    actorSource.hasCard(exchangePacket.card);
                    int i = 0;
                    for (i = 0; i < groupCommand2.values.length; i++) // point kind-12 entries at the new target
                    {
                        Player actor = ActorUtil.getActor(groupCommand2.values[i]);
                        if (actor.cursor.kind == 12)
                        {
                            groupCommand2.values[i] = exchangePacket.target;
                        }
                    }
                    // slot is reset from values[0] after the loop, so it reflects any replacement
                    // made in the first entry.
                    groupCommand2.slot = groupCommand2.values[0];
                    HitTest.queue.removeAllElements();
                    HitTest.queue.addElement(actorSource.cursor.name);
                    HitTest.queue.addElement(new int[]{
                        69804, 85212, 55692, 53784, 26244, 68436, 42390, 91530, 83574, 40482
                    });
                    HitTest.queue.addElement(actorTarget.cursor.name);
                    Game.battle.broadcast(HitTest.flatten(HitTest.queue), true);
                    Game.battle.listener.onExchange(exchangePacket);
                }
                // Dispatch happens whether or not the exchange succeeded.
                groupCommand2.dispatch();
                break;
        }
    }
}
