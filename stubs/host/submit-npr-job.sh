#!/bin/bash
# Stand-in for the user's npr job script on the cluster: runs the runme.sh the client sent.
#PBS -N NPRVC
cd $PBS_O_WORKDIR
./runme.sh
