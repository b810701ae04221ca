// SKELETON: members only, behaviour to be written
package unnamed;

/**
 * The ball's flight: BattleScreen.camera, handed to the Cursor. The behaviour BattleScreen expects
 * is in /work/plan/match-api.md.
 */
public final class Camera
{
	public int mode;

	public Camera()
	{
	}

	public final void flyTo(int[] from, int[] to, int speed, boolean lofted, boolean shot)
	{
	}

	public final void arcTo(int[] from, int[] to, int duration, int height, boolean lofted, int spin, int speed)
	{
	}

	public final void dispose()
	{
	}
}
