/*
 * Base for on-screen widgets. It holds bounds, an optional menu bar of buttons created on the
 * first addButton, an active flag and a timestamp. Each key press, key release and pointer event
 * goes to the bar first, and the overridable hook runs only when the bar reports the event
 * unhandled; key repeat goes only to the bar. open makes this widget the canvas screen, keeping
 * the previous screen as parent when keepHistory is set, or just repaints it if it is already
 * showing. paint draws the content, then the bar on top of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget3 implements Interactive {

    public int        x,y;
    private boolean active;
    private long timestamp;

    public int        width,height;
    public Widget3    parent;
    private MenuBar children;
    public Callback    listener;
    /**
     * When false, open leaves parent as it was.
     */
    public boolean keepHistory = false;

    public Widget3( int x, int y, int width, int height ) {
        this.x        = x;
        this.y      = y;
        this.width    = width;
        this.height = height;
    }

    public final void addButton( Button btn, boolean enabled ) {
        if( children == null ) {
            children = new MenuBar( this );
        }

        children.addCommand( btn, enabled );
    }

    /**
     * Removal is always requested with true, whatever active is.
     */
    public final void removeButton( Button btn, boolean active ) {
        if( children != null ) {
            children.removeCommand( btn, true );
        }
    }

    public final void resetChildren() {
        if( children != null ) {
            children.reset();
        }
    }

    protected void paint( Graphics g ) {
        paintContent( g );
        paintChildren( g );
    }

    protected abstract void paintContent( Graphics g );

    protected final void paintChildren( Graphics g ) {
        MenuBar menuBar = children;

        if( menuBar != null ) {
            // The clip is widened to the full screen because painting the content may have left a
            // narrower one.
            g.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
            menuBar.paint( g );
        }
    }

    /**
     * Without a listener, button presses are dropped.
     */
    public final void dispatchAction( Button btn ) {
        if( listener != null ) {
            listener.handle( btn, this );
        }
    }

    public void open() {
        final GameCanvas canvas = GameCanvas.instance;

        if( canvas.currentScreen == this ) {
            refresh();
        }
        else {
            if( keepHistory ) {
                parent = canvas.currentScreen;
            }

            canvas.setScreen( this );
        }
    }

    /**
     * Repaints only this widget's rectangle, and only while it is the current screen.
     */
    public void refresh() {
        if( GameCanvas.instance.currentScreen == this ) {
            GameCanvas.instance.repaint( x, y, width, height );
        }
    }

    public void setTimestamp( BoundingBox box, long time )
    {
        timestamp = time;
    }

    /**
     * The tick of RenderConfig (Interactive) is setTimestamp here.
     */
    public void update( BoundingBox box, long time )
    {
        // Every tick records the time; subclasses can override update to do more.
        setTimestamp( box, time );
    }

    public final boolean isActive()
    {
        return this.active;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * Activating asks the bar to repaint, and deactivating tells the bar it is hidden; with no
     * bar, only the flag changes.
     */
    public void activate()
    {
        this.active = true;
        if( children != null ) {
            this.children.requestRepaint();
        }
    }

    public void deactivate()
    {
        this.active = false;
        if( children != null ) {
            this.children.onHide();
        }
    }

    public final void setText( String text )
    {
        // Without a bar, the text is ignored.
        if( children != null ) {
            children.showMessage( text );
        }
    }

    protected void handleKeyPress( int keyCode, int gameAction, boolean active ) {
        boolean handled = false;

        if( children != null ) {
            handled = children.handleKeyPress( keyCode, gameAction, active );
        }

        if( !handled ) {
            onKeyPressed( keyCode, gameAction, active );
        }
    }

    protected void handleKeyRelease( int keyCode, int gameAction, boolean active ) {
        boolean handled = false;

        if( children != null ) {
            handled = children.handleKeyRelease( keyCode, gameAction, active );
        }

        if( !handled ) {
            onKeyReleased( keyCode, gameAction, active );
        }
    }

    protected void handleKeyRepeat( int keyCode, int gameAction, boolean active ) {
        // Unlike the other handlers, key repeat has no fallback hook.
        if( children != null ) {
            children.handleKeyRepeat( keyCode, gameAction, active );
        }   
    }

    protected void handlePointerPress( int px, int py ) {
        boolean handled = false;

        if( children != null ) {
            handled = children.handlePointerPress( px, py );
        }

        if( !handled ) {
            onPointerPressed( px, py );
        }
    }

    protected void handlePointerRelease( int px, int py ) {
        boolean handled = false;

        if( children != null ) {
            handled = children.handlePointerRelease( px, py );
        }
        if( !handled ) {
            onPointerReleased( px, py );
        }
    }

    protected void handlePointerDrag( int px, int py ) {
        boolean handled = false;

        if( children != null ) {
            handled = children.handlePointerDrag( px, py );
        }

        if( !handled ) {
            onPointerDragged( px, py );
        }   
    }

    protected void onKeyPressed( int keyCode, int gameAction , boolean active) { }
    protected void onKeyReleased( int keyCode, int gameAction , boolean active) { }
    protected void onPointerPressed( int px, int py ) { }
    protected void onPointerReleased( int px, int py ) { }
    protected void onPointerDragged( int px, int py ) { }
}
