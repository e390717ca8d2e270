#!/bin/bash
# Stand-in for the user's mosaic job script on the cluster: runs the runme.sh the client sent.
#PBS -N MOSAIC
cd $PBS_O_WORKDIR
./runme.sh
