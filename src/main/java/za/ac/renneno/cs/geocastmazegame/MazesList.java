/*
 * Keeps one shared list of maze entries, each an id with a name and a description. getInstance
 * creates the list on first use, and newInstance empties it in place, so a holder of the singleton
 * sees the cleared list. Removal and update match entries by id and act on the first match only.
 */
package za.ac.renneno.cs.geocastmazegame;

import java.util.ArrayList;

public class MazesList {
    private static MazesList instance = null;
    /**
     * newInstance replaces this list outright, so a list obtained earlier from getMazesList is no
     * longer the one being edited.
     */
    private ArrayList<MazeListItem> mazeList = new ArrayList<MazeListItem>();

    private MazesList()
    {

    }

    public static MazesList getInstance() {
        if (instance == null)
        {
            instance = new MazesList();
        }
        return instance;
    }

    /**
     * Reuses the existing singleton, creating it if needed, and only swaps its backing list for an
     * empty one.
     */
    public static MazesList newInstance() {
        instance = getInstance();
        instance.mazeList = new ArrayList<MazeListItem>();
        return instance;
    }

    public void addMaze (MazeListItem m)
    {
        mazeList.add(m);
    }

    public void addMaze(long maze_id, String name, String description)
    {
        MazeListItem newMaze = new MazeListItem(maze_id, name, description);

        addMaze(newMaze);
    }

    /**
     * Copies the entries in list order; later adds or removes don't show in the returned array.
     */
    public MazeListItem[] getMazesArray()
    {
        MazeListItem[] ret = new MazeListItem[mazeList.size()];

        for (int i=0; i<mazeList.size(); i++)
        {
            ret[i] = mazeList.get(i);
        }

        return ret;
    }

    /**
     * Returns the live list, so the caller's changes act on the shared list directly.
     */
    public ArrayList<MazeListItem> getMazesList()
    {
        return mazeList;
    }

    /**
     * Stops at the first entry with this id and leaves any later duplicate; returns false when
     * none matched.
     */
    public boolean remove(long maze_id)
    {
        for (int i=0; i<mazeList.size(); i++)
        {
            if (mazeList.get(i).getMaze_id() == maze_id)
            {
                mazeList.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing if no entry has the id.
     */
    public void update(long maze_id, String newName, String newDescription)
    {
        for (MazeListItem mli : mazeList)
        {
            if (mli.maze_id==maze_id)
            {
                mli.name = newName;
                mli.description = newDescription;
                return;
            }
        }
    }


    /**
     * An inner, non-static class, so each item is created through a MazesList instance.
     */
    public class MazeListItem {

        private long maze_id;
        private String name;
        private String description;

        public MazeListItem(long maze_id, String name, String description)
        {
            this.maze_id = maze_id;
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public long getMaze_id() {
            return maze_id;
        }
    }
}
