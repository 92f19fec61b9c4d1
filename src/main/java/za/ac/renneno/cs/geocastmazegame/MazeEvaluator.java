/*
 * Scores how hard a maze is by searching from its start block to its end block over a grid of
 * blocks in which open cells sit two indices apart with wall-or-passage blocks between them. Each
 * search state carries its own path score and per-key-code counters, while one shared state object
 * holds the visited grid and the best score found so far. Picking up a key for the first time
 * starts a nested search from the key's block with the same shared state. Reaching a door costs
 * the matching key's counter, and a door whose key was never picked up ends that branch. The
 * result is the lowest score that reached the end, or Integer.MAX_VALUE if none did.
 */
package za.ac.renneno.cs.geocastmazegame;

import java.util.ArrayList;
import java.util.Stack;

/**
 * MazeEvaluator.java
 * This class handles evaluating the current mazes difficulty.
 */
public class MazeEvaluator {
    
	/*
	 * Turn Codes
	 */
	static final int DEAD_END = 0;
	/**
	 * getType returns the number of open sides, so these codes are compared with that count: 0 and
	 * 1 open side, 2, 3 and 4.
	 */
	static final int STRAIGHT = 1;
	static final int TURN = 2;
	static final int SINGLE_INTERSECT = 3;
	static final int DOUBLE_INTERSECT = 4;
    
    /**
     * Evaluates the maze
     * @param m
     * @param start
     * @param end
     * @param cancel
     * @return
     */
    public static Double evaluate(Maze m, Block start, Block end, CreateMazeActivity.bool_Obj cancel) {
    	//Create Maze Evaluator State
        mazePathEvaluatorState current = new mazePathEvaluatorState(m.getMaze().length, m.getMaze()[0].length);
        // A fresh state with no keys held, so every counter starts at Integer.MIN_VALUE.
        mazePathEvaluator startEval = new mazePathEvaluator();
        
        return evaluate(m.getMaze(), m.getStart(), m.getEnd(), current, startEval, cancel);
        
    }

    //Objects To Compare
    private static class mazePathEvaluator implements Comparable<mazePathEvaluator>{
        /**
         * The block this state sits on; the recursive evaluate overwrites it with the start block
         * before pushing.
         */
        private Block block = null;
        /**
         * Path cost so far: plus one per expanded block and plus a key's counter at each door it
         * opens.
         */
        private int currScore = 0;
        /**
         * Lets an intersection be deferred once; copies made for neighbours do not copy it, so
         * each new state starts at true.
         */
        private boolean waiting = true;
        /**
         * One counter per key code 0 to 4, so key codes outside that range would index past the
         * array. Integer.MIN_VALUE means not held or already spent, and a positive value counts
         * steps since pickup.
         */
        private int[] coloursEncountered;
        /**
         * Marks key codes ever picked up on this path; a door with an unseen code blocks the
         * branch.
         */
        private boolean[] seen;
        
        //First Constructor
        public mazePathEvaluator() {
            coloursEncountered = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            seen = new boolean[5];
        }
        
        //Second Constructor
        public mazePathEvaluator(mazePathEvaluator other) {
            // Both arrays are copied element by element, so sibling branches never share key
            // state.
            block = other.block;
            currScore = other.currScore;
            coloursEncountered = new int[5];
            seen = new boolean[5];
            
            //All other items in arrays
            for (int i = 0; i < 5; i++) {
                coloursEncountered[i] = other.coloursEncountered[i];
                seen[i] = other.seen[i];
            }
            
        }
        
        /**
         * To String
         */
        public String toString() {
            return currScore + ": " + block.toString();
        }

        @Override
        public int compareTo(mazePathEvaluator other) {
            // Orders states by score, lowest first.
            return currScore - other.currScore;
        }
        
    }
    
    /**
     * Evaluator State Object
     *
     */
    private static class mazePathEvaluatorState {
        /**
         * False until the first expansion, which queues open neighbours without checking visited;
         * shared, so a nested search finds it already true.
         */
        boolean started = false;
        private int straights = 0;
        private int turns = 0;
        private int intersects = 0;
        /**
         * Best score reaching the end; starting at Integer.MAX_VALUE makes the first arrival
         * always lower it.
         */
        private double score;
        /**
         * Shared by all branches and nested searches, so a block expanded once is never expanded
         * again, even by a path holding different keys.
         */
        private boolean[][] visited;
        
        /**
         * Constructor for mazePathEvaluatorState
         * @param mazeRows
         * @param mazeCols
         */
        public mazePathEvaluatorState(int mazeRows, int mazeCols) {
            started = false;
            score = Integer.MAX_VALUE;
            visited = new boolean[mazeRows][mazeCols];
            for (int r = 0; r < mazeRows; r++) {
                for (int c = 0; c < mazeCols; c++) {
                    visited[r][c] = false;
                }
            }
        }
    }


    /**
     * Returns the type of intersection of an empty block
     * @param mBlocks
     * @param r
     * @param c
     * @return
     */
    private static int getType(Block[][] mBlocks, int r, int c) {
        // Counts wall neighbours and returns 4 minus that count; a side that falls outside the
        // grid counts as open. For example, walls above and below give 4 - 2 = 2.
        int ret = 0;
        // Every side inside the grid counts, the outer wall rows and columns included. For example,
        // a block at r = 1 counts the wall above it in row 0.
        if (r - 1 >= 0 && (mBlocks[r - 1][c].getType() == Block.BlockTypes.WALL)) {
        	ret++;
        }
        if (r + 1 < mBlocks.length && (mBlocks[r+1][c].getType() == Block.BlockTypes.WALL)) {
        	ret++;
        }
        if (c + 1 < mBlocks[0].length && (mBlocks[r][c+1].getType() == Block.BlockTypes.WALL)) {
        	ret++;
        }
        if (c - 1 >= 0 && (mBlocks[r][c-1].getType() == Block.BlockTypes.WALL)) {
        	ret++;
        }
        return 4 - ret;
        
    }
    
    /**
     * Recursive Evaluate Function
     * @param mBlocks
     * @param s
     * @param e
     * @param mes
     * @param currEval
     * @param cancel
     * @return
     */
    private static Double evaluate(Block[][] mBlocks, Block s, Block e, mazePathEvaluatorState mes, mazePathEvaluator currEval, CreateMazeActivity.bool_Obj cancel) {
        
        //Create Queue
        Stack<mazePathEvaluator> queue = new Stack<mazePathEvaluator>();
        
        //Evaluate Maze
        currEval.block = s;
        // Although a Stack, it is drained with remove(0), which takes the oldest entry, so blocks
        // are processed first in, first out.
        queue.push(currEval);
        
        //Blocks expanded since an intersection was last deferred
        int upDownLink = 0;
        //Loop until stack is empty
        while (!queue.isEmpty()) {
        	//Get Current Block To Check
            currEval = queue.remove(0);
            
            if ( cancel.val ) {
            	// On cancel this returns the score of the state just taken, not the best found.
            	return Double.valueOf(currEval.currScore);
            }
            
            //Stop Flag
            boolean stop = false;
            
            //Current Row/Col
            int r = currEval.block.getMazeRow(), c = currEval.block.getMazeCol();
            // Blocks are marked visited only when expanded, so duplicates and deferred
            // intersections can sit in the queue and are dropped here.
            if (!mes.visited[r][c]) {//Not yet visited
                
            	//Is it the end block?
                if (currEval.block.equals(e)) {
                    // The end block is never expanded, but a lower score still replaces the shared
                    // best.
                    if (currEval.currScore < mes.score) {
                        mes.score = currEval.currScore;
                    }
                    //Yes - Done - 
                    stop = true;
                }
                
                // Excluding the start block keeps a nested search, which starts on the key's
                // block, from picking that key up again.
                if (currEval.block instanceof MasterType && !currEval.block.equals(s)) {
                	
                    MasterType currBlock = (MasterType)currEval.block;
                    // A block keyed "Treasure" passes through as a plain block.
                    if ( !currBlock.getKey().equals("Treasure") ) {
                        // Item blocks are keys; any other keyed block is handled as a door.
                        if (currBlock.getType() == Block.BlockTypes.ITEM) {
                            int keyCode = currBlock.getKeyCode();
                            // Picking up a held key again restarts its counter at 1, as a first
                            // pickup does, so it advances again.
                            if (currEval.coloursEncountered[keyCode] >= 0) {
                            	currEval.coloursEncountered[keyCode] = 1;
                            } else {
                            	// First pickup of this code: the counter restarts at 1 and a
                            	// nested search continues from this block with this state and a
                            	// new queue. This branch then stops, since the nested search
                            	// carries it on.
                            	currEval.coloursEncountered[keyCode] = 1;
                                if (!currEval.seen[keyCode]) {
                                    currEval.seen[keyCode] = true;
                                    
                                    Double otherScore = evaluate(mBlocks, currEval.block, e, mes, currEval, cancel);
                                    if (otherScore < mes.score) {
                                        mes.score = otherScore;
                                    }
                                    stop = true;
                                }
                            }
                        } else {
                            // A door costs the matching key's counter once, then marks the key
                            // spent. Every other held counter doubles, so keys carried through
                            // doors grow costly; for example, counters 5 and 3 add 5 to the score
                            // and leave the other at 6.
                            int keyCode = currBlock.getKeyCode();
                            if (currEval.seen[keyCode]) {
                                if (currEval.coloursEncountered[keyCode] >= 0) {
                                    currEval.currScore = currEval.currScore + (currEval.coloursEncountered[keyCode]);
                                    currEval.coloursEncountered[keyCode] = Integer.MIN_VALUE;
                                }
                                for (int i = 0; i < 5; i++) {
                                    if (currEval.coloursEncountered[i] > 0) {
                                        currEval.coloursEncountered[i] = currEval.coloursEncountered[i] * 2;
                                    }
                                }
                            } else {
                                // The key for this door was never picked up, so this path cannot
                                // pass.
                                stop = true;
                            }
                        }
                    }
                }
                
                //Explore
                if (!stop) {
                	//Count steps for each picked-up key
                    for (int i = 0; i < 5; i++) {
                        // Counters for held keys step up once per expansion, intersection
                        // deferrals included, so a key picked up at 1 reads 4 three expansions
                        // later.
                        if (currEval.coloursEncountered[i] > 0) {
                            currEval.coloursEncountered[i]++;
                        }
                    }
                    
                    //Get Type for Switch
                    int passageType = getType(mBlocks, r, c);
                    ArrayList<Block> neighbours = new ArrayList<Block>();
                    
                    // STRAIGHT and DEAD_END fall through into TURN, so blocks with 0, 1 or 2 open
                    // sides expand the same way at a cost of 1.
                    switch(passageType) {
                        case STRAIGHT:
                        case DEAD_END:
                            mes.straights++;
                        case TURN:
                            mes.turns++;
                            upDownLink++;
                            currEval.currScore++;
                            if (!mes.started) {
                                mes.started = true;
                                // Neighbours are two blocks away and count only if the block
                                // between is not a wall. Rows 0 and length-1 are excluded; for
                                // example, with 11 rows and r = 8, r + 2 = 10 is not below 10.
                                if (r - 2 > 0 && (mBlocks[r - 1][c].getType() != Block.BlockTypes.WALL)) {
                                	neighbours.add(mBlocks[r - 2][c]);
                                }
                                if (r + 2 < mBlocks.length - 1 && (mBlocks[r+1][c].getType() != Block.BlockTypes.WALL)) {
                                	neighbours.add(mBlocks[r + 2][c]);
                                }
                                if (c - 2 > 0 && (mBlocks[r][c-1].getType() != Block.BlockTypes.WALL)) {
                                	neighbours.add(mBlocks[r][c - 2]);
                                }
                                if (c + 2 < mBlocks[0].length - 1 && (mBlocks[r][c+1].getType() != Block.BlockTypes.WALL)) {
                                	neighbours.add(mBlocks[r][c + 2]);
                                }
                                for (Block b : neighbours) {
                                    mazePathEvaluator nextState = new mazePathEvaluator(currEval);
                                    nextState.block = b;
                                    queue.push(nextState);
                                }
                            } else {
                                if (r - 2 > 0 && (mBlocks[r - 1][c].getType() != Block.BlockTypes.WALL) && !mes.visited[r-2][c]) {
                                	neighbours.add(mBlocks[r - 2][c]);
                                }
                                if (r + 2 < mBlocks.length - 1 && (mBlocks[r+1][c].getType() != Block.BlockTypes.WALL) && !mes.visited[r+2][c]) {
                                	neighbours.add(mBlocks[r + 2][c]);
                                }
                                if (c - 2 > 0 && (mBlocks[r][c-1].getType() != Block.BlockTypes.WALL) && !mes.visited[r][c-2]) {
                                	neighbours.add(mBlocks[r][c - 2]);
                                }
                                if (c + 2 < mBlocks[0].length - 1 && (mBlocks[r][c+1].getType() != Block.BlockTypes.WALL) && !mes.visited[r][c+2]) {
                                	neighbours.add(mBlocks[r][c + 2]);
                                }
                                for (Block b : neighbours) {
                                    mazePathEvaluator nextState = new mazePathEvaluator(currEval);
                                    nextState.block = b;
                                    queue.push(nextState);
                                }
                            }
                            // Marked only after neighbours are queued, so the neighbour checks
                            // above never see this block as visited.
                            mes.visited[r][c] = true;
                            break;
                        // Blocks with 3 or 4 open sides may be sent to the back of the queue
                        // before expanding, so other queued branches advance first.
                        case SINGLE_INTERSECT:
                        case DOUBLE_INTERSECT:
                            mes.intersects++;
                            // If any block was expanded since the last deferral, this intersection
                            // goes to the back again and the count resets.
                            if (upDownLink > 0) {
                            	queue.push(currEval);
                                upDownLink = 0;
                                break;
                            }
                            // Otherwise the first arrival defers once using waiting; the next
                            // arrival expands it.
                            if (currEval.waiting) {
                                currEval.waiting = false;
                                queue.push(currEval);
                                break;
                            } else {
                                // An expanded intersection costs 1 and queues only unvisited
                                // neighbours.
                                currEval.currScore++;
                                mes.visited[r][c] = true;
                                mes.intersects++;
                                upDownLink++;
                                if (r - 2 > 0 && (mBlocks[r - 1][c].getType() != Block.BlockTypes.WALL && !mes.visited[r - 2][c])) {
                                	neighbours.add(mBlocks[r - 2][c]);
                                }
                                if (r + 2 < mBlocks.length - 1 && (mBlocks[r + 1][c].getType() != Block.BlockTypes.WALL && !mes.visited[r + 2][c])) {
                                	neighbours.add(mBlocks[r + 2][c]);
                                }
                                if (c - 2 > 0 && (mBlocks[r][c - 1].getType() != Block.BlockTypes.WALL && !mes.visited[r][c - 2])) {
                                	neighbours.add(mBlocks[r][c - 2]);
                                }
                                if (c + 2 < mBlocks[0].length - 1 && (mBlocks[r][c + 1].getType() != Block.BlockTypes.WALL && !mes.visited[r][c + 2])) {
                                	neighbours.add(mBlocks[r][c + 2]);
                                }
                                for (Block b : neighbours) {
                                    mazePathEvaluator nextState = new mazePathEvaluator(currEval);
                                    nextState.block = b;
                                    queue.push(nextState);
                                }
                                mes.visited[r][c] = true;
                                break;
                            }
                    }
                    
                }
            }
        }
        // Integer.MAX_VALUE is returned when no path reached the end in this or any earlier search
        // sharing this state.
        return mes.score;
    }
}
